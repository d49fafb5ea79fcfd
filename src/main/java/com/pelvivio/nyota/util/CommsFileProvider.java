/*
 * Subclasses FileProvider with no members of its own, so all behaviour is inherited.
 */
package com.pelvivio.nyota.util;

import androidx.core.content.FileProvider;

public class CommsFileProvider extends FileProvider{
}
