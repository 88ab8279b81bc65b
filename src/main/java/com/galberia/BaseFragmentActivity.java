package com.galberia;

/**
 * Base of the screens that host support fragments, such as a map, without the app's bottom bar.
 */
public abstract class BaseFragmentActivity extends BaseAuthActivity {
}
