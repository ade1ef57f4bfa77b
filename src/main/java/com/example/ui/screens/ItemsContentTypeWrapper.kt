package com.example.ui.screens

import com.example.data.Scene

// Maps a list index to the content type of the scene at that index
internal class ItemsContentTypeWrapper(
    private val contentType: (Scene) -> Any?,
    private val items: List<Scene>
) : (Int) -> Any? {
    /**
     * Same index rule as the key wrapper; a null result is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
