package tv.lorvenor.widget;

/**
 * Data binding mapper of the widget module: it has no binding layouts, only binding adapters.
 */
public class DataBinderMapperImpl extends tv.athena.widget.DataBinderMapperImpl {
}
