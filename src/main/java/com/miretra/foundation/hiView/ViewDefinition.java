package com.miretra.foundation.hiView;

/**
 * A view a language pack offers on its models (see {@link ViewRoot} for the definition of a
 * built view).
 */
public class ViewDefinition {
}
