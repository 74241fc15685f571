/*
 * Declares an empty class with no fields or methods, so it has no behaviour.
 */
package com.dalrirex.lib.alertmessages;

public class AlertMessageApplication {
}
