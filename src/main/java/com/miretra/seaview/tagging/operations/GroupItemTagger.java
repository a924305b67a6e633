package com.miretra.seaview.tagging.operations;

/**
 * Tags (or untags) the items of a group: its tag set holds the group's objects, and of those the
 * items are tagged.
 */
public class GroupItemTagger extends NodeTagger {

}
