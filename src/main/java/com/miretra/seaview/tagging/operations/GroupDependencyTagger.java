package com.miretra.seaview.tagging.operations;

/**
 * Tags (or untags) the dependencies of a group: its tag set holds the group's objects, and of
 * those the dependencies are tagged.
 */
public class GroupDependencyTagger extends EdgeTagger {

}
