package conversion

import app.tfs.menu.AppUtil

/** 1 for true, 0 for false, null for null, as the API's flag parameters expect. */
fun Boolean?.booleanToInteger(): Int? = AppUtil.booleanToInteger(this)
