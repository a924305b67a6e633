package com.miretra.foundation.restructuring.model;

/**
 * The restructuring state of an open model as a layering manager is given it; see
 * RestructuringSession.
 */
public class RestructuringModel extends Restructuring {
}
