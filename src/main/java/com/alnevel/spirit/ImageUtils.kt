/*
 * Loads bitmaps from URLs, content URIs and file paths, then shows, re-encodes, rotates or saves
 * them. A picked image goes from showPickedImage through getPathFromIntent and getPathFromUri,
 * which turns a file, document or content URI into a file path, often by querying the _data column
 * in getDataColumn. From there showImageFromPath decodes and displays it and can save a JPEG copy
 * with saveBitmapToFile. showImageFromUri takes a different route and resolves a FileProvider URI
 * with getPathFromFileProvider. The object keeps no state, so its methods do not depend on one
 * another's call order.
 */
package com.alnevel.spirit

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.URL

object ImageUtils {

    @Throws(IOException::class)
    fun loadBitmap(imageUrl: String, defaultUrl: String): Bitmap? {

        // An empty imageUrl goes straight to defaultUrl. If both are empty, the result is null and
        // nothing is downloaded.
        if (imageUrl.length == 0) {
            return if (defaultUrl.length == 0) {
                null
            } else {// 規定画像だけ
                downloadBitmap(defaultUrl)
            }
        } else {
            // 標準画像だけ
            val bmp = downloadBitmap(imageUrl)
            // If the main download fails as not found or undecodable, defaultUrl is tried instead.
            // Other IOExceptions are not caught and reach the caller.
            if (bmp == null) {
                if (defaultUrl.length == 0) {
                    return null
                } else {// 規定画像だけ
                    return downloadBitmap(defaultUrl)
                }
            } else {
                return bmp;
            }
        }
    }

    @Throws(IOException::class)
    private fun downloadBitmap(url: String): Bitmap? {

        // decodeStream returns null for data that is not an image. FileNotFoundException, which a
        // URL connection raises for a missing resource, also gives null, but any other IOException
        // reaches the caller.
        try {
            val inputStream = URL(url).openStream()
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream!!.close()
            return bitmap
        } catch (e: FileNotFoundException) {
            return null
        }

    }

    /**
     * Returns the resolved file path, which may be null. With no ImageView, nothing is resolved or
     * shown and the result is null even when the intent holds an image.
     */
    fun showPickedImage(activity: AppCompatActivity, imageView: ImageView?, data: Intent, fileName: File?): String? {

        return if (imageView != null) {
            val filePath = getPathFromIntent(activity, data)
            showImageFromPath(imageView, filePath, fileName)
            filePath
        } else {
            null
        }
    }

    private fun getPathFromIntent(activity: AppCompatActivity, data: Intent): String? {
        val uri = data.data
        return getPathFromUri(activity, uri)
    }

    private fun getPathFromUri(activity: AppCompatActivity, uri: Uri): String? {
        val context = activity.applicationContext

        // A file URI already holds the path. Document URIs are handled only from KitKat on, where
        // DocumentsContract exists. Before KitKat, every non-file URI is queried directly for its
        // _data column.
        if (uri.scheme == "file") {
            return uri.path
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (uri.scheme == "content") {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    // ExternalStorageProvider
                    if ("com.android.externalstorage.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                        // "DCIM/a.jpg", and the path becomes the external storage root plus
                        // "/DCIM/a.jpg". Any other volume type falls through to the final null.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        if ("primary".equals(type, ignoreCase = true)) {
                            return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                        }

                    } else if ("com.android.providers.downloads.documents" == uri.authority) {
                        // DownloadsProvider
                        val id = DocumentsContract.getDocumentId(uri)
                        // The id is parsed as a numeric row id. A non-numeric id, as newer systems
                        // give, is not resolved and returns null.
                        val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)

                        return getDataColumn(context, contentUri, null, null)
                    } else if ("com.android.providers.media.documents" == uri.authority) {
                        // MediaProvider
                        val docId = DocumentsContract.getDocumentId(uri)
                        // An id such as "image:57" picks the image collection and row _id 57. A
                        // type other than image, video or audio leaves contentUri null for the
                        // query.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        var contentUri: Uri? = null
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])

                        return getDataColumn(context, contentUri, selection, selectionArgs)
                    }
                } else if ("content".equals(uri.scheme, ignoreCase = true)) {

                    return getDataColumn(activity, uri, null, null)

                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }
        } else {
            // MediaStore (and general)
            return getDataColumn(activity, uri, null, null)
        }

        return null
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

        // Only the _data column is requested, and only the first row is read. A null cursor or an
        // empty result gives null. The finally block closes the cursor on every path, including
        // when getColumnIndexOrThrow throws because the provider has no _data column.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * URIからFileパスを取得する処理
     *
     * @param context
     * @param uri
     * @return
     */
    fun getPathFromFileProvider(context: Context, uri: Uri): String? {
        // Every failure inside is caught and printed, so the method returns either a path or null.
        try {
            // インストールされているFileProviderの情報を取得する処理
            val infoList = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            if (infoList == null) {
                return null
            }

            // FileProviderクラス名
            val providerClass = FileProvider::class.java.name

            // 比較
            for (info in infoList) {
                // Packages that declare no providers have a null array and are skipped.
                val providerInfos = info.providers ?: continue

                for (providerInfo in providerInfos) {
                    // Authorities are compared as whole strings. After the first provider with
                    // this authority, FileProvider or not, the break ends the scan of that package
                    // and the search goes on with the next package.
                    if (uri.authority == providerInfo.authority) { // 1.一致しているかチェック
                        if (providerClass.equals(providerInfo.name, ignoreCase = true)) {// 2.クラス名が同じものを判断
                            try {
                                // getPathStrategy is called through reflection with a null
                                // receiver, as a static method. PathStrategy.getFileForUri then
                                // maps the URI back to the File that the provider serves. If a
                                // member is missing, the exception is printed and the scan
                                // continues.
                                val method = FileProvider::class.java.getDeclaredMethod("getPathStrategy", Context::class.java, String::class.java)
                                method.isAccessible = true
                                val invokeStrategy = method.invoke(null, context, uri.authority)

                                if (invokeStrategy != null) {
                                    val type = Class.forName(FileProvider::class.java.name + "\$PathStrategy")
                                    val getFileForUri = type.getDeclaredMethod("getFileForUri", Uri::class.java)
                                    getFileForUri.isAccessible = true
                                    val invokePath = getFileForUri.invoke(invokeStrategy, uri)

                                    // Only a File result is returned. Any other result leaves the
                                    // search to continue with the next package.
                                    if (invokePath is File) {
                                        return invokePath.absolutePath
                                    }
                                }
                            } catch (e: NoSuchMethodException) {
                                e.printStackTrace()
                            } catch (e: InvocationTargetException) {
                                e.printStackTrace()
                            } catch (e: IllegalAccessException) {
                                e.printStackTrace()
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun showImageFromUri(activity: AppCompatActivity, imageView: ImageView?, uri: Uri?, fileName: File?) {
        // A null uri does nothing. With a null ImageView, the bitmap is decoded but neither shown
        // nor saved.
        if (uri != null) {
            val context = activity.applicationContext
            val imgFilePath = getPathFromFileProvider(context, uri)
            val bitmap = BitmapFactory.decodeFile(imgFilePath)
            if (imageView != null) {
                imageView.setImageBitmap(bitmap)
                // An unresolved path or an undecodable file gives no bitmap, and then no file is written.
                if (fileName != null && bitmap != null) {
                    saveBitmapToFile(bitmap, fileName)
                }
            }
        }
    }

    /**
     * A null path leaves the view unchanged and writes no file. A file that does not decode clears
     * the view and writes no file.
     */
    private fun showImageFromPath(imageView: ImageView, filePath: String?, fileName: File?) {
        if (filePath != null) {
            val bitmap = BitmapFactory.decodeFile(filePath)

            imageView.setImageBitmap(bitmap)
            if (fileName != null && bitmap != null) {
                saveBitmapToFile(bitmap, fileName)
            }
        }
    }

    private fun bitmapToBytes(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Encodes src in memory in the given format and quality (0 to 100), then decodes the bytes
     * back. The returned bitmap therefore shows the format's losses, such as JPEG artifacts. A
     * failed encode returns null.
     */
    fun compressBitmap(src: Bitmap, format: Bitmap.CompressFormat, quality: Int): Bitmap? {
        var bmp: Bitmap? = null

        val baos = ByteArrayOutputStream()
        val isSuccess = src.compress(format, quality, baos)

        if (isSuccess) {
            val bytes = baos.toByteArray()
            val bin = ByteArrayInputStream(bytes)
            bmp = BitmapFactory.decodeStream(bin)
        }

        return bmp
    }

    fun compressBitmapToSize(src: Bitmap, format: Bitmap.CompressFormat, limitSize: Int): Bitmap? {

        val baos = ByteArrayOutputStream()
        var quality = 95
        src.compress(format, quality, baos)
        // Quality starts at 95 and drops by 5 per pass, giving 95, 90, 85 and so on, until the
        // encoding fits or quality reaches 0, the lowest the encoder takes (a lossless format
        // never shrinks). reset() discards the previous attempt before each re-encode.
        do {
            val bytes = baos.toByteArray()
            // Integer division rounds down, so 102,399 bytes count as 99 KB and stop the loop when
            // limitSize is 100. For example, 150 KB at quality 95, 110 KB at 90 and 95 KB at 85
            // stop at 85.
            val kb = bytes.size / 1024
            if (kb > limitSize && quality > 0) {
                quality -= 5
                baos.reset()
                src.compress(format, quality, baos)
            } else {
                break
            }
        } while (true)

        // The result is decoded from the last attempt, which can still exceed limitSize if quality
        // reached 0.
        val bytes = baos.toByteArray()
        val bin = ByteArrayInputStream(bytes)

        return BitmapFactory.decodeStream(bin)
    }

    /**
     * Overwrites picFile with a JPEG at quality 75, and JPEG keeps no alpha channel, so
     * transparency is lost. A missing directory raises FileNotFoundException to the caller.
     */
    fun saveBitmapToFile(imageBitmap: Bitmap, picFile: File) {
        val out = FileOutputStream(picFile)
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
        out.flush()
        out.close()
    }

    fun getExifOrientation(src: String): Int? {

        val orientation: Int
        try {
            // Returns an ExifInterface orientation constant. It is ORIENTATION_NORMAL when the
            // file has no orientation tag and null when the file cannot be read.
            val exif = ExifInterface(src)
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)


        } catch (e: IOException) {
            return null
        }

        return orientation
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap? {

        val matrix = Matrix()
        // createBitmap fits the rotated image into a new filtered bitmap, so a 400 x 300 image
        // rotated by 90 degrees becomes 300 x 400.
        matrix.postRotate(degrees)

        var bmp_rotation: Bitmap? = null

        bmp_rotation = try {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            return null
        }

        return bmp_rotation ?: bitmap
    }

    @Throws(IOException::class)
    fun loadBitmapFromUri(activity: FragmentActivity, strUri: String): Bitmap? {

        return try {
            val u = android.net.Uri.parse(strUri)

            val ins = activity.contentResolver.openInputStream(u)

            val bmp = BitmapFactory.decodeStream(ins)

            ins!!.close()

            bmp
        } catch (e: FileNotFoundException) {
            null
        }

    }

    @Throws(IOException::class)
    fun loadBitmapFromUriCompat(activity: AppCompatActivity, strUri: String): Bitmap? {
        try {
            val u = Uri.parse(strUri)
            val ins = activity.contentResolver.openInputStream(u)
            val bmp = BitmapFactory.decodeStream(ins)
            ins!!.close()
            return bmp
        } catch (e: FileNotFoundException) {
            return null
        }

    }

}
