// Stand-in for the app's Pdfium wrapper (com.evrorex.pdfium, a native PDF renderer), not that wrapper:
// an open PDF file, read by Apache PDFBox, with the links of its pages.
package com.evrorex.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** A link on a page: its area in page points (origin top left) and its target. */
    public static class Link {
        private final RectF bounds;
        private final String uri;

        public Link(RectF bounds, String uri) {
            this.bounds = bounds;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public String getUri() {
            return uri;
        }
    }
}
