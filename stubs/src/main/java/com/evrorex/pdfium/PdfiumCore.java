// Stand-in for the app's Pdfium wrapper (com.evrorex.pdfium.PdfiumCore, a native PDF renderer), not that
// wrapper: it hands on to Apache PDFBox for the page count, page sizes, links and page images. It holds
// the document it opened last, as its callers name only page numbers.
package com.evrorex.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private PdfDocument current;
    private PDFRenderer renderer;

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PDDocument document;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            document = password == null ? PDDocument.load(in) : PDDocument.load(in, password);
        }
        closeDocument();
        current = new PdfDocument(document);
        renderer = new PDFRenderer(document);
        return current;
    }

    public int getPageCount() {
        return current == null ? 0 : current.document.getNumberOfPages();
    }

    /** Page size in points, or null when there is no such page. */
    public PointF getPageSize(int pageIndex) {
        PDPage page = page(pageIndex);
        if (page == null) return null;
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) return new PointF(box.getHeight(), box.getWidth());
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** The web links of a page, areas in page points from the top left; null when there is no such page. */
    public List<PdfDocument.Link> getPageLinks(int pageIndex) {
        PDPage page = page(pageIndex);
        if (page == null) return null;
        List<PdfDocument.Link> links = new ArrayList<>();
        float top = page.getCropBox().getUpperRightY();
        float left = page.getCropBox().getLowerLeftX();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAction action = ((PDAnnotationLink) annotation).getAction();
                if (!(action instanceof PDActionURI)) continue;
                PDRectangle r = annotation.getRectangle();
                links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX() - left, top - r.getUpperRightY(),
                        r.getUpperRightX() - left, top - r.getLowerLeftY()), ((PDActionURI) action).getURI()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return links;
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY with its top left at (startX, startY) of the bitmap,
     * as a zoomed patch would need; the rest of the bitmap is left white.
     */
    public void renderPageBitmap(Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        PointF size = getPageSize(pageIndex);
        if (size == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, width, height);
            g.translate(startX, startY);
            renderer.renderPageToGraphics(pageIndex, g, drawSizeX / size.x, drawSizeY / size.y);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument() {
        if (current == null) return;
        try {
            current.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        current = null;
        renderer = null;
    }

    private PDPage page(int pageIndex) {
        if (current == null || pageIndex < 0 || pageIndex >= current.document.getNumberOfPages()) return null;
        return current.document.getPage(pageIndex);
    }
}
