// Stand-in for React Native's ReactHost (the new architecture's host, which this app leaves off).
package com.facebook.react;

/**
 * Empty, unlike React Native's ReactHost.
 */
public interface ReactHost {
}
