-- Game settings shipped in the resource package (OBB).
return { resVersion = 2, defaultServer = "1", language = "en" }
