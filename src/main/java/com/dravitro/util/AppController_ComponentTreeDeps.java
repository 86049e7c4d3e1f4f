/*
 * Empty marker class named for AppController's component tree; it has no members.
 */
package com.dravitro.util;

public final class AppController_ComponentTreeDeps {}
