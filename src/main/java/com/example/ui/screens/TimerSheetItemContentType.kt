/*
 * Returns the content type of the option at a list index, via contentType.
 */
package com.example.ui.screens

class TimerSheetItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<PresetFadeOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
