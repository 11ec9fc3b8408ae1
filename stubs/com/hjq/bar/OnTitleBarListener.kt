/*
 * Stand-in for the TitleBar library's listener (com.hjq.bar), which no registry here serves.
 */
package com.hjq.bar

interface OnTitleBarListener {
    fun onRightClick(titleBar: TitleBar)
}
