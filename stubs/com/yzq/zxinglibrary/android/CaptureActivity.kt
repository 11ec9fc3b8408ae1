/*
 * Stand-in for the zxing library wrapper's camera scanner (com.yzq.zxinglibrary), a device this app
 * cannot have here: a text field and a button that hand the typed text back as the scan result.
 */
package com.yzq.zxinglibrary.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class CaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = EditText(this)
        content.hint = "codedContent"
        val ok = Button(this)
        ok.text = "OK"
        ok.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("codedContent", content.text.toString()))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(content)
        layout.addView(ok)
        setContentView(layout)
    }
}
