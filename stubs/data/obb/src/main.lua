-- Entry script of the game's resource package (OBB).
local config = require("config.game")
print("QSQQ resources " .. config.resVersion .. " loaded")
