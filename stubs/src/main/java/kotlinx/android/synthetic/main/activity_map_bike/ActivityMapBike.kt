// Stands in for the output of the kotlin-android-extensions plugin ("kotlinx.android.synthetic"),
// which generated view properties for each layout and was removed in Kotlin 1.8: no served Kotlin
// compiler can produce it any more. It declares only the three activity_map_bike views BikeMap
// uses, each looked up by its id in the activity.
package kotlinx.android.synthetic.main.activity_map_bike

import android.app.Activity
import android.support.v7.widget.CardView

import br.com.ixnorio.primespotcity.R

val Activity.button_bikes: CardView
    get() = findViewById<CardView>(R.id.button_bikes)

val Activity.button_paracycle: CardView
    get() = findViewById<CardView>(R.id.button_paracycle)

val Activity.button_rotes: CardView
    get() = findViewById<CardView>(R.id.button_rotes)
