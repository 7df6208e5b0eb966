/*
 * Declares an empty class in the report package with no members.
 */
package com.melvilia.gamesdk.core.report;

public class Placeholder {
}
