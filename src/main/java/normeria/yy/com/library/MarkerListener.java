/*
 * Empty interface that declares no methods and adds no behavior.
 */
package normeria.yy.com.library;

public interface MarkerListener {}
