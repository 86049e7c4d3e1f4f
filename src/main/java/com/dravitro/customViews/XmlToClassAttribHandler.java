/*
 * Declares an empty class with no members, so it holds no state or behaviour.
 */
package com.dravitro.customViews;

public class XmlToClassAttribHandler
{
}
