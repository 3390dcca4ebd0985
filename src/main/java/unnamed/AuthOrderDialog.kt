package unnamed

import android.app.Dialog
import android.content.Context

/** The list of sign-in methods to choose from. */
class AuthOrderDialog(context: Context) : Dialog(context)
