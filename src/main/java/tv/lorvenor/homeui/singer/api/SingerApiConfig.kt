package tv.lorvenor.homeui.singer.api

// Marker value for a failed song request.
class SingerApiConfig
