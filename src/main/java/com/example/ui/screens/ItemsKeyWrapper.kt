package com.example.ui.screens

import com.example.data.Scene

// Maps a list index to the key of the scene at that index
internal class ItemsKeyWrapper(
    private val key: (Scene) -> Any,
    private val items: List<Scene>
) : (Int) -> Any {
    /**
     * The index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
