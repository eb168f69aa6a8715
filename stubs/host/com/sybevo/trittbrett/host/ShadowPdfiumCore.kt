// Stands in for pdfium's native calls behind com.shockwave.pdfium.PdfiumCore (its Android libraries can't
// load here), as a shadow: a document is read from the file the viewer opens (its copy of the asset), its
// page count and page sizes come from the file's page objects and their own or inherited /MediaBox, and
// pages render blank (the natives left unshadowed do nothing). Registered in robolectric.properties.
package com.sybevo.trittbrett.host

import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.util.Size
import com.shockwave.pdfium.util.SizeF
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(PdfiumCore::class)
class ShadowPdfiumCore {
    @RealObject
    private lateinit var core: PdfiumCore
    /** Each open document's page sizes in points, by its handle. */
    private val documents = mutableMapOf<Long, List<SizeF>>()

    /**
     * Read whole and opened as bytes. Closing the descriptor throws on JDK 17 (Robolectric reflects into
     * FileDescriptor) after it is marked closed, so the failure is dropped.
     */
    @Implementation
    protected fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument =
        core.newDocument(FileInputStream(fd.fileDescriptor).readBytes().also { runCatching { fd.close() } }, password)

    @Implementation
    protected fun nativeOpenMemDocument(data: ByteArray, password: String?): Long {
        val objects = String(data, Charsets.ISO_8859_1).split("endobj")
        val inherited = objects.firstOrNull { PAGES.containsMatchIn(it) }?.let(::mediaBox)
        val handle = documents.size + 1L
        documents[handle] = objects.filter { PAGE.containsMatchIn(it) }.map { mediaBox(it) ?: inherited!! }
        return handle
    }

    @Implementation
    protected fun nativeGetPageCount(document: Long): Int = documents.getValue(document).size

    /** In pixels at [dpi]: a point is 1/72 inch. */
    @Implementation
    protected fun nativeGetPageSizeByIndex(document: Long, index: Int, dpi: Int): Size =
        documents.getValue(document)[index].let { Size((it.width * dpi / 72).toInt(), (it.height * dpi / 72).toInt()) }

    private fun mediaBox(pdfObject: String): SizeF? = MEDIA_BOX.find(pdfObject)?.groupValues?.drop(1)?.map { it.toFloat() }
        ?.let { (x0, y0, x1, y1) -> SizeF(x1 - x0, y1 - y0) }

    companion object {
        private val PAGE = Regex("""/Type\s*/Page\b""")
        private val PAGES = Regex("""/Type\s*/Pages\b""")
        private val MEDIA_BOX = Regex("""/MediaBox\s*\[\s*(\S+)\s+(\S+)\s+(\S+)\s+(\S+?)\s*]""")
    }
}
