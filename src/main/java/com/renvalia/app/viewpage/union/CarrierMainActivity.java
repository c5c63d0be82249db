package com.renvalia.app.viewpage.union;

import com.renvalia.app.viewpage.MainActivity;

/** The main screen in the carrier role (the role's web pages follow the stored switch type). */
public class CarrierMainActivity extends MainActivity {
}
