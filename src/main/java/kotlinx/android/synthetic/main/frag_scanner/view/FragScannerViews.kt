/*
 * Exposes each view of the frag_scanner layout as an extension property of View. Every read calls
 * findViewById on the receiver, which searches the receiver and its descendants. Nothing is
 * cached, so each access walks the tree again. The declared non-null type is enforced where the
 * property is read: a missing id throws NullPointerException, and a view of another class throws
 * ClassCastException.
 */
package kotlinx.android.synthetic.main.frag_scanner.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import ru.sylarix.ilock.users.R

/*
 * The views of layout frag_scanner as the Gradle-only kotlin-android-extensions plugin would make them
 * reachable from a View, which no build here runs: one property per view id, looked up by findViewById.
 */
val View.fscan_about_ilock_nfo: TextView get() = findViewById(R.id.fscan_about_ilock_nfo)
/**
 * The view with this id must be a LottieAnimationView or a subclass of it.
 */
val View.fscan_animation: LottieAnimationView get() = findViewById(R.id.fscan_animation)
/**
 * Typed as plain View, so only View members are reachable without a cast.
 */
val View.fscan_main_view: View get() = findViewById(R.id.fscan_main_view)
val View.fscan_open_door_button: View get() = findViewById(R.id.fscan_open_door_button)
/**
 * The layout must declare an ImageView, or a subclass of it, under this id.
 */
val View.fscan_permissions_icon: ImageView get() = findViewById(R.id.fscan_permissions_icon)
val View.fscan_permissions_label: TextView get() = findViewById(R.id.fscan_permissions_label)
val View.fscan_permissions_panel: View get() = findViewById(R.id.fscan_permissions_panel)
val View.fscan_permissions_provide_button: View get() = findViewById(R.id.fscan_permissions_provide_button)
val View.fscan_process_status: View get() = findViewById(R.id.fscan_process_status)
val View.fscan_process_status_operation_main_label: TextView get() = findViewById(R.id.fscan_process_status_operation_main_label)
val View.fscan_process_status_operation_type_label: TextView get() = findViewById(R.id.fscan_process_status_operation_type_label)
val View.fscan_process_stop_container: View get() = findViewById(R.id.fscan_process_stop_container)
val View.fscan_process_stop_icon: ImageView get() = findViewById(R.id.fscan_process_stop_icon)
val View.fscan_results_amount: TextView get() = findViewById(R.id.fscan_results_amount)
val View.fscan_results_amount_empty: View get() = findViewById(R.id.fscan_results_amount_empty)
/**
 * Must be the androidx RecyclerView class imported above, not another RecyclerView.
 */
val View.fscan_results_recycler: RecyclerView get() = findViewById(R.id.fscan_results_recycler)
val View.fsr_bg_requirement_chevron: ImageView get() = findViewById(R.id.fsr_bg_requirement_chevron)
val View.fsr_bg_requirement_icon: ImageView get() = findViewById(R.id.fsr_bg_requirement_icon)
val View.fsr_bg_requirement_layout: View get() = findViewById(R.id.fsr_bg_requirement_layout)
val View.fsr_ble_requirement_icon: ImageView get() = findViewById(R.id.fsr_ble_requirement_icon)
val View.fsr_ble_requirement_layout: View get() = findViewById(R.id.fsr_ble_requirement_layout)
/**
 * Property names match the R.id field names letter for letter; changing an id in the layout
 * removes that field, and this file then stops compiling.
 */
val View.fsr_ble_requirement_layout_shevron: ImageView get() = findViewById(R.id.fsr_ble_requirement_layout_shevron)
val View.fsr_ble_requirement_message: TextView get() = findViewById(R.id.fsr_ble_requirement_message)
val View.fsr_loc_requirement_icon: ImageView get() = findViewById(R.id.fsr_loc_requirement_icon)
val View.fsr_loc_requirement_layout: View get() = findViewById(R.id.fsr_loc_requirement_layout)
val View.fsr_loc_requirement_layout_shevron: ImageView get() = findViewById(R.id.fsr_loc_requirement_layout_shevron)
val View.fsr_loc_requirement_message: TextView get() = findViewById(R.id.fsr_loc_requirement_message)
/**
 * SlidingUpPanelLayout from the com.sothree library; call this on a view whose subtree holds the
 * panel, or the lookup throws.
 */
val View.sliding_layout: SlidingUpPanelLayout get() = findViewById(R.id.sliding_layout)
