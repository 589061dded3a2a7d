package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.graphics.Point;

import com.evrorex.biblimags.models.Interactive;
import com.evrorex.pdfium.PdfiumCore;

/**
 * Ad page of type "adpdf": the ad's page image, tied to its campaign (Interactive).
 */
public class AdPDFPageView extends AdPageView {

	private final Interactive interactive;

	public AdPDFPageView(Context context, PdfiumCore pdfCore, Point size, String docId, String imageName,
						 Interactive interactive) {
		super(context);
		this.interactive = interactive;
	}

	public Interactive getInteractive() {
		return interactive;
	}
}
