/*
 * Five named options: None and four conditions on faulted or canceled states.
 */
package de.meldalio.util.concurrent;

public enum TaskContinuationOptions {

	None, NotOnFaulted, NotOnCanceled, OnlyOnFaulted, OnlyOnCanceled

}
