package com.miretra.foundation.restructuring.model;

/**
 * The restructuring state of an open model as the codemap windowlets know it; see
 * RestructuringSession.
 */
public class Restructuring extends com.miretra.foundation.restructuring.core.Restructuring {
}
