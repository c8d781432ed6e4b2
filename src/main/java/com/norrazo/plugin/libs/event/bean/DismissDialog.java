/*
 * Carries no data; a subscriber that receives it can react only to its type.
 */
package com.norrazo.plugin.libs.event.bean;

public class DismissDialog {
}
