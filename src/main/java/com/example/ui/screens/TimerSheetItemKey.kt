/*
 * Returns the key that key derives from the option at a list index.
 */
package com.example.ui.screens

class TimerSheetItemKey(
    private val key: (Any) -> Any,
    private val items: List<PresetFadeOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
