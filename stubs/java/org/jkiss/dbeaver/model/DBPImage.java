// Host application API stand-in.
package org.jkiss.dbeaver.model;

public interface DBPImage {
}
