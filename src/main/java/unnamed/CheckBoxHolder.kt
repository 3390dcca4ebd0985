package unnamed

import android.view.View

/** A dialog's "don't ask again" check box, handed to ClickActionListener action 2. */
class CheckBoxHolder(val checkBox: View)
