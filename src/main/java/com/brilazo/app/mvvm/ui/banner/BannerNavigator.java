/*
 * Lets the banner view model ask its host to open a URL.
 */
package com.brilazo.app.mvvm.ui.banner;

import android.net.Uri;

public interface BannerNavigator
{
    void goToUrl(Uri url);
}
