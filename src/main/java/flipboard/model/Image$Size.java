/*
 * Image size keys in the order NA, S, M, L, XL; comparisons use this order.
 */
package flipboard.model;

public enum Image$Size {NA, S, M, L, XL}
