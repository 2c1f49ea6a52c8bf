/*
 * Empty Activity subclass that adds nothing to android.app.Activity.
 */
package com.fenritor.pca;

import android.app.Activity;

public class BaseActivity extends Activity
{
}
