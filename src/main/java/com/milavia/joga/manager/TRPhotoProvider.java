/*
 * A FileProvider subclass that adds nothing; FileProvider supplies all its behavior.
 */
package com.milavia.joga.manager;

import android.support.v4.content.FileProvider;

public class TRPhotoProvider extends FileProvider {
}
