/*
 * Declares an empty class with no fields or behavior.
 */
package golden.mediatv

class ChannelExternalSyntheticBackport0
