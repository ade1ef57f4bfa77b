package com.example.ui.screens

// Default content type for list items: every item gets null
internal object ItemsContentTypeDefault : (Any?) -> Any? {
    /**
     * The same null for every item puts all rows in one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
