package android.databinding;

/**
 * The app's merged mapper, which DataBindingUtil creates by this name. Each module's mapper is
 * found by its package and brings in the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.tv.lorvenor");
    addMapper("tv.lorvenor.main");
    addMapper("tv.lorvenor.homeui");
    addMapper("tv.lorvenor.auth");
    addMapper("tv.lorvenor.basesdk");
    addMapper("tv.lorvenor.hago");
    addMapper("tv.lorvenor.share");
    addMapper("tv.lorvenor.webview");
    addMapper("tv.lorvenor.widget");
    addMapper("tv.athena.widget");
  }
}
