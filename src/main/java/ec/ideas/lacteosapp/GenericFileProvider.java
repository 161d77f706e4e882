/*
 * Subclass of FileProvider that adds no behaviour and serves as the app's own provider class.
 */
package ec.ideas.lacteosapp;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
