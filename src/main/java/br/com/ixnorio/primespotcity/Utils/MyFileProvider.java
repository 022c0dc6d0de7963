/*
 * Inherits all behaviour from FileProvider and adds no code of its own.
 */
package br.com.ixnorio.primespotcity.Utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
