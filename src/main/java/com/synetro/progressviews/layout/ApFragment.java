/*
 * Declares an empty interface with no members, so implementing it adds no behavior.
 */
package com.synetro.progressviews.layout;

public interface ApFragment {}
