package kotlinx.android.synthetic.main.open_url

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.elladex.R

/**
 * The views of layout open_url that OpenUrlActivity reads by id, as the retired Kotlin Android
 * Extensions plugin used to generate them.
 */
val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.btnBack: View get() = findViewById(R.id.btnBack)
val Activity.wvContent: WebView get() = findViewById(R.id.wvContent)
