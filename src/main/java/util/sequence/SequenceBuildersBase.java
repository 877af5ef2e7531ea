/*
 * Declares a package-private class with no members or behaviour.
 */
package util.sequence;

class SequenceBuildersBase {
}
