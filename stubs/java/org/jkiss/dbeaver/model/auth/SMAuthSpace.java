// Host application API stand-in.
package org.jkiss.dbeaver.model.auth;

public interface SMAuthSpace {
}
