/*
 * Writes a minimal PDF 1.4 with the catalog as object 1, the page tree as object 2, and one 200 by
 * 300 blank page from object 3 on. After the objects come an xref table of their byte offsets and
 * a trailer whose startxref points at that table. For example, pages = 2 gives kids "3 0 R 4 0 R
 * ", four objects, and an xref headed "0 5" that also counts the free entry 0.
 */
package ibase.android.visionassistant.presentationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Test data: writes a small PDF of blank pages. */
public final class Pdf {

    public static File write(File file, int pages) throws IOException {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        String[] objects = new String[2 + pages];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        for (int i = 0; i < pages; i++) {
            objects[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>";
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is appended, so each entry holds the byte
            // position of its "n 0 obj" line; char counts equal byte counts because the text is
            // ASCII written as ISO-8859-1.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The byte offset of the "xref" keyword, which startxref must point to.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
