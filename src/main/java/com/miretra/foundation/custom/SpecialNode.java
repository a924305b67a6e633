package com.miretra.foundation.custom;

/**
 * A node that stands for no item of the model (a placeholder, a "more..." entry); the browser does
 * not treat it as a view node.
 */
public interface SpecialNode {
}
