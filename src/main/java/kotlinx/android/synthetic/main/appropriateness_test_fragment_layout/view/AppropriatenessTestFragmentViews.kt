package kotlinx.android.synthetic.main.appropriateness_test_fragment_layout.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.elladex.R

/**
 * The views of layout appropriateness_test_fragment_layout that AppropriatenessTestBasicFragment
 * reads by id, as the retired Kotlin Android Extensions plugin used to generate them.
 */
val View.fieldContainer: RelativeLayout get() = findViewById(R.id.fieldContainer)
val View.falseDetailsWarningContainer: View get() = findViewById(R.id.falseDetailsWarningContainer)
val View.fieldLinearContainer: LinearLayout get() = findViewById(R.id.fieldLinearContainer)
val View.vgScroll: ScrollView get() = findViewById(R.id.vgScroll)
