package app.album.ui

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.brivinor.R
import com.brivinor.album.SortFilterMenu

/**
 * Helper class to bind listeners for the sort and filter menu in [com.brivinor.album.SortFilterMenu].
 *
 * This class handles the initialization of radio buttons and click listeners for sorting and filtering options.
 *
 * @param menu The menu instance being bound.
 */
class SortFilterMenuBinder(menu: SortFilterMenu) {
    // UI Components
    val sortGroup: RadioGroup = menu.findViewById(R.id.sort_group)
    /**
     * These four views use non-null types, so a missing id makes construction throw. The option
     * radios below may be absent.
     */
    val orderGroup: RadioGroup = menu.findViewById(R.id.order_group)
    val ascIcon: ImageView = menu.findViewById(R.id.asc)
    val descIcon: ImageView = menu.findViewById(R.id.desc)
    val checkIcon: ImageView = menu.findViewById(R.id.check)

    /** Option one radio button. */
    val optionOneRadio: RadioButton? = menu.findViewById(R.id.option_one)
    /** Option two radio button. */
    val optionTwoRadio: RadioButton? = menu.findViewById(R.id.option_two)
    /** Option three radio button. */
    val optionThreeRadio: RadioButton? = menu.findViewById(R.id.option_three)

    /**
     * Array of sort radio buttons for iteration.
     */
    val radioButtons: Array<RadioButton?>

    init {
        // Initialize sort radio buttons
        val nameRadio = menu.findViewById<RadioButton>(R.id.name)
        // Each sort radio keeps its SortType in its tag. The click loop reads the tag back.
        nameRadio.tag = SortFilterMenu.SortType.NAME

        val randomRadio = menu.findViewById<RadioButton>(R.id.random)
        randomRadio.tag = SortFilterMenu.SortType.RANDOM

        val typeRadio = menu.findViewById<RadioButton>(R.id.type)
        typeRadio.tag = SortFilterMenu.SortType.TYPE

        val sizeRadio = menu.findViewById<RadioButton>(R.id.size)
        sizeRadio.tag = SortFilterMenu.SortType.SIZE

        val dateRadio = menu.findViewById<RadioButton>(R.id.date)
        dateRadio.tag = SortFilterMenu.SortType.DATE

        // All five entries are non-null, because each was dereferenced when its tag was set.
        radioButtons = arrayOf(dateRadio, sizeRadio, typeRadio, nameRadio, randomRadio)

        // Bind sort button clicks
        for (radioButton in radioButtons) {
            // The tag is the only place the sort type passed to MultiClickListener kind 0 comes
            // from.
            val sortType = radioButton!!.tag as SortFilterMenu.SortType
            radioButton.setOnClickListener(MultiClickListener(0, menu, sortType))
        }

        // Bind icon clicks
        ascIcon.setOnClickListener(SortFilterMenuClickListener(menu, 1))
        // Codes 1 to 6 pick the action in SortFilterMenuClickListener.
        descIcon.setOnClickListener(SortFilterMenuClickListener(menu, 2))
        checkIcon.setOnClickListener(SortFilterMenuClickListener(menu, 3))

        // Bind option radio clicks
        optionThreeRadio?.setOnClickListener(SortFilterMenuClickListener(menu, 4))
        // Radios not found in the layout get no listener. The option three, one and two radios map
        // to codes 4, 5 and 6.
        optionOneRadio?.setOnClickListener(SortFilterMenuClickListener(menu, 5))
        optionTwoRadio?.setOnClickListener(SortFilterMenuClickListener(menu, 6))
    }
}
