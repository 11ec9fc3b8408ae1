/*
 * Holds a fixed lookup table for matching file suffixes to MIME types. The code that reads it
 * decides how suffixes are matched.
 */
package com.evraria.module_wireless_ransmission.config

/** File suffixes and their MIME types, for opening received files. */
object BaseContentType {
    /**
     * Each entry is a two-element array: index 0 is the lowercase suffix with its dot, and index 1
     * its MIME type. Some types repeat, as .jpg and .jpeg both give image/jpeg.
     */
    val BaseContentType = arrayOf(
        arrayOf(".apk", "application/vnd.android.package-archive"),
        arrayOf(".jpg", "image/jpeg"),
        arrayOf(".jpeg", "image/jpeg"),
        arrayOf(".png", "image/png"),
        arrayOf(".gif", "image/gif"),
        arrayOf(".bmp", "image/bmp"),
        arrayOf(".webp", "image/webp"),
        arrayOf(".mp4", "video/mp4"),
        arrayOf(".3gp", "video/3gpp"),
        arrayOf(".avi", "video/x-msvideo"),
        arrayOf(".mkv", "video/x-matroska"),
        arrayOf(".mp3", "audio/mpeg"),
        arrayOf(".wav", "audio/x-wav"),
        arrayOf(".m4a", "audio/mp4"),
        arrayOf(".aac", "audio/aac"),
        arrayOf(".ogg", "audio/ogg"),
        arrayOf(".txt", "text/plain"),
        arrayOf(".doc", "application/msword"),
        arrayOf(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        arrayOf(".pdf", "application/pdf"),
        arrayOf(".zip", "application/zip"),
        arrayOf(".json", "application/json")
    )
}
