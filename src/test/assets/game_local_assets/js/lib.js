var localAsset = true;
