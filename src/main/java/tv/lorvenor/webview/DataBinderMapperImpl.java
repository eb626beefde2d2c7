package tv.lorvenor.webview;

/** Mapper of the webview module, which has no binding layouts. */
public class DataBinderMapperImpl extends tv.athena.widget.DataBinderMapperImpl {
}
