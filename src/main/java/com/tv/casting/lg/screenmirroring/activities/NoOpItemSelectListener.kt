/*
 * Item-select listener that ignores every chosen item.
 */
package com.tv.casting.lg.screenmirroring.activities

class NoOpItemSelectListener : MainActivity.ItemSelectListener {
    override fun onItemChosen(itemName: String) {}
}
