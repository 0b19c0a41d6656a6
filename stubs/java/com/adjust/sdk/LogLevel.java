/* Stand-in for the Adjust SDK's LogLevel; the real SDK isn't available here. */
package com.adjust.sdk;

public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
