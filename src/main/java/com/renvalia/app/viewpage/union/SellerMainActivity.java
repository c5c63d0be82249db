package com.renvalia.app.viewpage.union;

import com.renvalia.app.viewpage.MainActivity;

/** The main screen in the seller role (the role's web pages follow the stored switch type). */
public class SellerMainActivity extends MainActivity {
}
