/*
 * A marker type with no members, handed to SessionOwner's delegate.
 */
package app.target

interface Target
